// Stand-in for the push service app: its ContentProvider (authority zalroria.push) answers getType with
// this install's push token.
package stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import java.util.UUID

class PushProvider : ContentProvider() {
    companion object {
        val token = "push-" + UUID.randomUUID()
    }

    override fun onCreate() = true

    override fun getType(uri: Uri): String = token

    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0

    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
