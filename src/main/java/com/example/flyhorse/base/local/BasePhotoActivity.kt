/*
 * Photo upload base. showSelectPhone opens the system picker with request code 1. onActivityResult
 * copies the chosen image into a cache file, uploads it with uploadImg and passes the URL, type 0
 * and the file path to getPhoneUrl.
 */
package com.example.flyhorse.base.local

import android.content.Intent
import com.example.emanagercar.ui.base.Local.BaseLoginActivity
import com.example.flyhorse.netUtls.uploadImg
import java.io.File

/** Picks a photo, uploads it and hands the URL and the local copy to getPhoneUrl. */
abstract class BasePhotoActivity : BaseLoginActivity() {
    fun showSelectPhone() {
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Other request codes, a cancelled pick or a result without a URI are ignored.
        if (requestCode != 1 || resultCode != RESULT_OK || uri == null) return
        val file = File.createTempFile("photo", ".jpg", cacheDir)
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        uploadImg(this, file) { getPhoneUrl(it, 0, file.path) }
    }

    open fun getPhoneUrl(url: String, type: Int, path: String) {
    }
}
