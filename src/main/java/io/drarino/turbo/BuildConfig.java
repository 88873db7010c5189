package io.drarino.turbo;

/**
 * Build switches. DEBUG_ENABLE turns on the debug menu, the map zoom readout and the network logging; it is what a
 * debug build says, set here by the system property turbo.debug=true (default false).
 */
public final class BuildConfig {
  public static final boolean DEBUG_ENABLE = Boolean.getBoolean("turbo.debug");
}
