package io.drarino.turbo;

/**
 * Build switches. DEBUG_ENABLE turns on the debug menu, the map zoom readout and the network logging.
 */
public final class BuildConfig {
  public static final boolean DEBUG_ENABLE = false;
}
