package com.welrovan.smart.android.beta.search.utils

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build

/**
 * Controller for device flashlight
 */
class FlashlightController(val context: Context) {

    private val cameraManager: CameraManager? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        } else null
    }
    private var cameraId: String? = null
    private var legacyCamera: Camera? = null
    private var surfaceTexture: SurfaceTexture? = null

    /**
     * Check if flashlight is on or off
     */
    private var torchState: Boolean = false

    fun isFlashlightAvailable(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return try {
                // Opens the camera just to probe flash modes; Camera.open throws while another
                // client holds the camera, which is reported as unavailable.
                val camera = Camera.open()
                val parameters = camera.parameters
                val flashModes = parameters.supportedFlashModes
                camera.release()
                flashModes?.any { it == Camera.Parameters.FLASH_MODE_TORCH } ?: false
            } catch (e: Exception) {
                false
            }
        }
        // On API 23+ this only reflects what init found: null after no match or an exception.
        return cameraId != null
    }
    /**
     * Turns the flashlight on or off
     * Uses modern API for SDK >= 23 and legacy for older versions
     * @param on true to turn on, false to turn off
     */
    fun toggleFlashlight(on: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                cameraId?.let { id ->
                    cameraManager?.setTorchMode(id, on)
                    // Reached only when setTorchMode did not throw, so a failure, or no camera with
                    // a flash, keeps the previous state.
                    torchState = on
                }
            } catch (e: Exception) {
            }
        } else {
            // Legacy method for Android < 6.0
            if (on) {
                turnOnLegacyFlash()
            } else {
                turnOffLegacyFlash()
            }
        }
    }

    private fun turnOnLegacyFlash() {
        try {
            if (legacyCamera == null) {
                legacyCamera = Camera.open(0)

                // Need to set a dummy surface texture to enable preview
                surfaceTexture = SurfaceTexture(0)
                legacyCamera?.setPreviewTexture(surfaceTexture)
            }

            legacyCamera?.let { camera ->
                val params = camera.parameters
                // The torch mode must be written back through the parameters before startPreview,
                // or the preview starts with the old flash mode.
                params.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                camera.parameters = params
                camera.startPreview()
            }
            torchState = true
        } catch (e: Exception) {
            // Any failure reports off, but an already opened camera stays in legacyCamera and is
            // reused on the next call.
            torchState = false
        }
    }

    private fun turnOffLegacyFlash() {
        try {
            legacyCamera?.let { camera ->
                val params = camera.parameters
                params.flashMode = Camera.Parameters.FLASH_MODE_OFF
                camera.parameters = params
                camera.stopPreview()
                camera.release()
            }
            surfaceTexture?.release()
        } catch (e: Exception) {
        } finally {
            // Cleared even if release threw, so the next turn-on opens a fresh camera.
            legacyCamera = null
            surfaceTexture = null
            torchState = false
        }
    }


    /**
     * Kept below the property declarations on purpose: Kotlin runs initializers top to bottom, so
     * moving this block above cameraId's "= null" would let that initializer overwrite the id
     * found here.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Get the camera id with flashlight
                cameraId = cameraManager?.cameraIdList?.firstOrNull { id ->
                    // Check if this camera has a flash unit
                    val characteristics = cameraManager?.getCameraCharacteristics(id)
                    val hasFlash = characteristics?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                    // Check if this is the back camera (usually facing back)
                    val isBackFacing = characteristics?.get(CameraCharacteristics.LENS_FACING) ==
                            CameraCharacteristics.LENS_FACING_BACK

                    // Only the first back-facing camera with a flash is taken; a device whose only
                    // flash is front-facing leaves cameraId null.
                    hasFlash && isBackFacing
                }
            } catch (e: Exception) {
                // Handle exception, possibly flashlight not available
                cameraId = null
            }
        } else {
            cameraId = "0" // Legacy camera ID
        }
    }


    /**
     * Check if flashlight is currently on
     */
    val flashlightStateOn: Boolean
        get() = torchState
}
