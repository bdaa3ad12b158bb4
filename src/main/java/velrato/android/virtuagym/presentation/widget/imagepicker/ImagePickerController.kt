/*
 * Produces a Bitmap from either the camera or the gallery, rotated upright according to the
 * image's EXIF orientation. A caller first starts a capture or pick through takeImageFromCamera or
 * pickImageFromGallery, passing an ActivityStarter. It later forwards its own onActivityResult
 * here, and isImageRequestCode lets it filter which results to forward. onActivityResult stores
 * the listener, picks the URI for the request code and runs processSelectedImage, which reports
 * through Listener. photoUri is the state shared between creating the file and handling the camera
 * result, so the same instance must receive that result.
 */
package velrato.android.virtuagym.presentation.widget.imagepicker

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.FragmentActivity
import velrato.android.common.presentation.permission.PermissionRequester
import velrato.android.common.presentation.permission.PermissionResult
import velrato.android.logging.Logger
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class ImagePickerController @Inject constructor() {

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var fragmentActivity: FragmentActivity

    @Inject
    lateinit var permissionRequester: PermissionRequester

    var listener: Listener? = null

    /**
     * Set by createImageUri before either launch. A gallery result replaces it with the returned
     * URI, and a camera result reads it.
     */
    var photoUri: Uri? = null

    fun createImageUri() {
        // createTempFile adds random characters after the "JPEG_<yyyyMMdd_HHmmss>_" prefix, so two
        // calls in the same second still get separate empty files in the cache directory. It can
        // throw IOException.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        val imageFileName = "JPEG_${timeStamp}_"
        val storageDir = fragmentActivity.cacheDir
        val imageFile = File.createTempFile(imageFileName, ".jpg", storageDir)
        photoUri = FileProvider.getUriForFile(
            fragmentActivity,
            FILE_PROVIDER_AUTHORITY,
            imageFile,
        )
    }

    fun processSelectedImage(uri: Uri?) {
        if (uri == null) {
            Logger.logException(IllegalArgumentException("uri is null"))
            listener?.onImageError()
            return
        }

        // EXIF is read from one stream, and getBitmap then opens the URI again to decode the
        // pixels.
        try {
            val inputStream = fragmentActivity.contentResolver.openInputStream(uri)
            val matrix = Matrix()

            // If openInputStream returns null, the matrix stays the identity and the bitmap is
            // passed on unrotated.
            inputStream?.use {
                val exif = ExifInterface(it)
                val orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED,
                )

                it.close()

                // Example: a 4000x3000 image tagged ROTATE_90 comes out 3000x4000. Turning -90
                // equals turning 270. Every other value, including UNDEFINED and the flip tags,
                // leaves the matrix unchanged.
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                    ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                    ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(-90f)
                }
            }

            val image = MediaStore.Images.Media.getBitmap(fragmentActivity.contentResolver, uri)
            val rotatedBitmap = Bitmap.createBitmap(
                image,
                0,
                0,
                image.width,
                image.height,
                matrix,
                true,
            )

            // An exception thrown inside onImageReady is also caught below and reported as
            // onImageError.
            listener!!.onImageReady(rotatedBitmap)
        } catch (e: Exception) {
            Logger.logException(e)
            listener?.onImageError()
        }
    }

    /**
     * The listener is replaced on every call, even for a non-OK result or an unknown code. In
     * those cases no callback fires.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, listener: Listener?) {
        this.listener = listener

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The camera writes into the file passed as EXTRA_OUTPUT, so the data intent is
                // ignored here.
                CAMERA_REQUEST_CODE -> processSelectedImage(photoUri)
                GALLERY_REQUEST_CODE -> {
                    // If data is null, this leads to the null branch of processSelectedImage and
                    // then onImageError.
                    val selectedImageUri = data?.data
                    this.photoUri = selectedImageUri
                    processSelectedImage(selectedImageUri)
                }
            }
        }
    }

    fun takeImageFromCamera(activityStarter: ActivityStarter) {
        // When permission is denied, nothing happens and no listener is called.
        permissionRequester.requestPermission(Manifest.permission.CAMERA) { permissionResult: PermissionResult ->
            if (permissionResult.isGranted()) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // When no activity handles the capture intent, nothing is launched.
                if (intent.resolveActivity(fragmentActivity.packageManager) != null) {
                    try {
                        createImageUri() // Creates photoUri in the cache directory

                        // Explicitly grant permission
                        val resInfoList = context.packageManager.queryIntentActivities(
                            intent,
                            PackageManager.MATCH_DEFAULT_ONLY,
                        )

                        for (resolveInfo in resInfoList) {
                            val packageName = resolveInfo.activityInfo.packageName
                            context.grantUriPermission(
                                packageName,
                                photoUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    or Intent.FLAG_GRANT_READ_URI_PERMISSION,
                            )
                        }

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                        activityStarter.startActivityForResult(intent, CAMERA_REQUEST_CODE)
                    } catch (ex: IOException) {
                        Logger.logException(ex)
                    }
                }
            }
        }
    }

    fun pickImageFromGallery(activityStarter: ActivityStarter) {
        try {
            // A temp file is created and passed as EXTRA_OUTPUT here too, but the gallery result
            // handler uses the URI returned in data instead.
            createImageUri()

            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            activityStarter.startActivityForResult(intent, GALLERY_REQUEST_CODE)
        } catch (e: Exception) {
            Logger.logException(e)
            listener?.onImageError()
        }
    }

    interface ActivityStarter {
        fun startActivityForResult(intent: Intent, requestCode: Int)
    }

    interface Listener {
        fun onImageReady(picture: Bitmap)

        fun onImageError()
    }

    companion object {
        /**
         * Used to tell camera results from gallery results in onActivityResult.
         */
        private const val GALLERY_REQUEST_CODE = 998
        private const val CAMERA_REQUEST_CODE = 999
        const val FILE_PROVIDER_AUTHORITY =
            "velrato.android.virtuagym.pro.fitnessaction.fileprovider"

        fun isImageRequestCode(requestCode: Int) = requestCode == CAMERA_REQUEST_CODE || requestCode == GALLERY_REQUEST_CODE
    }
}
