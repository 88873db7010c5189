/*
 * Lifecycle callbacks that a service implements: create, resume and pause.
 */
package io.drarino.common.services

interface ServiceInterface {

    fun onCreate()
    fun onResume()
    fun onPause()

}
