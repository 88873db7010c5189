/*
 * Model states; Model loads the user on START_UP and refreshes on LOGGED_IN.
 */
package io.drarino.common.model

enum class ModelState {
	UNKNOWN,
	START_UP,
	LOGGED_IN,
	LOGGED_OUT,
	UNAVAILABLE_SERVICE,
	UNSUPPORTED_VERSION
}
