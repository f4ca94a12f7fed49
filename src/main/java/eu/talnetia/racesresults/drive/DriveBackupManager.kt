/*
 * Backs up the app's EU_VOPO_RARE.DB database file to the Drive appData folder and restores it
 * from there. A Drive client must first be built by handleSignInResult or saveSilently, because
 * the private Drive helpers skip their work while driveHelper is null. Saving stamps a new backup
 * time in ResultsStore, lists the appData files, then either overwrites the file with the matching
 * name or creates that file and uploads into it. Restoring lists the files, downloads the match,
 * overwrites the local file and runs upgradeDatabase. Every failure goes through announceError,
 * which shares the cached backupTime with the save path.
 */
package eu.talnetia.racesresults.drive

import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import android.widget.Toast

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes

import eu.talnetia.racesresults.MainActivity
import eu.talnetia.racesresults.R
import eu.talnetia.racesresults.database.ResultsStore

import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

/**
 * showProgress only decides whether a ProgressDialog is built; with false, every dialog?. call
 * below does nothing.
 */
class DriveBackupManager(val context: Context, showProgress: Boolean) {

    /**
     * Optional hook that handleSignInResult runs with the account before it builds the Drive
     * service.
     */
    var onAccountFetched: ((GoogleSignInAccount?) -> Unit)? = null
    /**
     * Null until initDriveService runs; while null, listing, creating and uploading do nothing,
     * and restoreFromDrive throws on its !!.
     */
    private var driveHelper: DriveFileStore? = null
    /**
     * Non-cancelable wait dialog, shown when a save or restore starts, hidden on error and
     * dismissed on success.
     */
    var dialog: ProgressDialog? = null
        private set

    /**
     * Opened and closed around each read or write rather than held open.
     */
    val dbManager = ResultsStore(context)

    // "PARAMETER_DRIVE_BACKUP_TIME"
    private var backupTime: String

    init {
        if (showProgress) {
            dialog = ProgressDialog(context).apply {
                setCancelable(false)
                setMessage(context.getString(R.string.wait))
            }
        }

        dbManager.open()
        // Caches the stored backup time so announceError can put it back after
        // saveOrUpdateAppDataFile has overwritten it; each successful save caches its own time.
        backupTime = dbManager.getStringParameter("PARAMETER_DRIVE_BACKUP_TIME")
        dbManager.close()
    }

    /**
     * Builds an authorized Drive client with the file and appData scopes; each call replaces
     * driveHelper with a new client.
     */
    private fun initDriveService(account: GoogleSignInAccount) {
        val credential = GoogleAccountCredential.usingOAuth2(
            context, setOf(
                DriveScopes.DRIVE_FILE,
                DriveScopes.DRIVE_APPDATA
            )
        ).setSelectedAccount(account.account)

        val driveService = Drive.Builder(
            AndroidHttp.newCompatibleTransport(),  // HTTP service
            GsonFactory.getDefaultInstance(), // JSON service
            credential)
            .setApplicationName("Races Results")
            // Drive's address: the "drive_root_url" preference where one is set, else Drive's own
            .setRootUrl(context.getSharedPreferences("RaRe_preferences", Context.MODE_MULTI_PROCESS)
                .getString("drive_root_url", Drive.DEFAULT_ROOT_URL))
            .build()

        driveHelper = DriveFileStore(driveService)
    }

    /**
     * Writes the cached backupTime back over the time saveOrUpdateAppDataFile stored before
     * uploading, so a failed backup leaves the earlier time in place. It then toasts a message
     * chosen by type: ERROR_RESTORE_FILE and ERROR_READ_FILE share failed_read_file, and any
     * unlisted type, such as the default Unknown, gets failed_toast.
     */
    fun announceError(e: Exception? = null, type: String = "Unknown") {
        Log.e("DriveBackup", type, e)
        dbManager.open()
        dbManager.updateStringParameter("PARAMETER_DRIVE_BACKUP_TIME", backupTime)
        dbManager.close()

        // hide, unlike dismiss, keeps the dialog so a later show can reuse it.
        dialog?.hide()

        val message = when (type) {
            "ERROR_SIGN_IN" -> R.string.err_author
            "ERROR_RESTORE_FILE" -> R.string.failed_read_file
            "ERROR_FILE_NOT_FOUND" -> R.string.failed_not_found
            "ERROR_READ_FILE" -> R.string.failed_read_file
            "ERROR_SAVE_FILE" -> R.string.failed_save_file
            else -> R.string.failed_toast
        }

        Toast.makeText(this.context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Passes the String that createFile yields to callback, which saveFileToDrive uses as the new
     * file's id; failures report ERROR_SAVE_FILE.
     */
    private fun createDriveFile(fileName: String, mimeType: String, folderId: String, callback: (String) -> Unit) {
        driveHelper?.run {
            createFile(fileName, mimeType, folderId)
                .addOnSuccessListener { callback(it) }
                .addOnFailureListener { e -> announceError(e, "ERROR_SAVE_FILE") }
        }
    }

    /**
     * Passes the query result's files list to callback; failures report ERROR_READ_FILE.
     */
    private fun listAppDataFiles(callback: (List<com.google.api.services.drive.model.File>) -> Unit) {
        driveHelper?.run {
            queryAppDataFiles()
                .addOnSuccessListener { callback(it.files) }
                .addOnFailureListener { e -> announceError(e, "ERROR_READ_FILE") }
        }
    }

    /**
     * Passes callback straight through to listAppDataFiles.
     */
    private fun listAppDataFilesCallback(callback: (List<com.google.api.services.drive.model.File>) -> Unit) {
        listAppDataFiles { files ->
            callback(files)
        }
    }

    /**
     * Returns null when driveHelper or saveFile's task is null, so callers attach their success
     * listener with ?.; sourceFile is only called once a client exists.
     */
    private fun uploadFile(fileName: String, mimeType: String,
                           fileId: String, sourceFile: () -> File):
            Task<Void>? {
        val uploadTask = driveHelper?.run {
            saveFile(fileId, fileName, mimeType, sourceFile())
                ?.addOnFailureListener { e -> announceError(e, "ERROR_SAVE_FILE") }
        }

        return uploadTask
    }


    /**
     * Runs the hook before initDriveService, so the hook runs before a Drive client exists.
     */
    fun handleSignInResult(googleAccount: GoogleSignInAccount) {
        if (onAccountFetched != null) {
            onAccountFetched!!(googleAccount)
        }
        initDriveService(googleAccount)
    }

    fun restoreAppDataFile() {
        dialog?.show()

        listAppDataFilesCallback { filesInDrive ->
            restoreFromDrive("EU_VOPO_RARE.DB", filesInDrive) {
                // The downloaded bytes replace the whole database file; the store is opened only
                // after this write.
                val localAppDbPath: String = context.getDatabasePath("EU_VOPO_RARE.DB").absolutePath
                FileOutputStream(localAppDbPath).use { stream ->
                    stream.write(it)
                }

                dbManager.open()
                dbManager.upgradeDatabase()
                dbManager.close()

                Toast.makeText(this.context, R.string.restored, Toast.LENGTH_SHORT).show()
                dialog?.dismiss()

                // Only a MainActivity context has the synchro fragment, which then rereads the
                // backup time.
                if (context is MainActivity) {
                    context.mSynchroFragment?.reloadDriveBackupTime()
                }
            }
        }
    }

    /**
     * Downloads only the first file whose name equals fileName. The return keeps the not-found
     * error from also firing. With no match, or an empty list, ERROR_FILE_NOT_FOUND is announced.
     */
    fun restoreFromDrive(fileName: String, files: List<com.google.api.services.drive.model.File>, restoreCallback: (ByteArray) -> Unit) {
        for (file in files) {
            if (file.name == fileName) {
                // assuming only one DB instance found!
                driveHelper!!.readFileAsByteArray(file.id)
                        .addOnSuccessListener {
                            // Handle the downloaded file contents as needed
                            val fileContents: ByteArray = it.second!!
                            restoreCallback(fileContents)
                        }
                        .addOnFailureListener { e ->
                            // Handle failure
                            announceError(e, "ERROR_RESTORE_FILE")
                        }
                return
            }
        }

        announceError(type = "ERROR_FILE_NOT_FOUND")
    }

    /**
     * onSuccess runs only after the upload succeeds. The backed_up toast appears only when silent
     * is false and context is a MainActivity.
     */
    fun saveFileToDrive(silent: Boolean, folderId: String,
                        fileName: String, mimeType: String,
                        files: List<com.google.api.services.drive.model.File>,
                        sourceFile: () -> File,
                        onSuccess: () -> Unit) {
        for (file in files) {
           if (file.name == fileName) {
               val uploadTask = uploadFile(fileName, mimeType, file.id) {
                   sourceFile()
               }

               uploadTask?.addOnSuccessListener {
                   if (!silent) {
                       if (context is MainActivity) {
                           Toast.makeText(context, R.string.backed_up, Toast.LENGTH_SHORT).show()
                       }
                   }
                   onSuccess()
               }

               // Returning here makes a name match update the existing file instead of also
               // creating a second one.
               return
           }
        }

        // No file had the name, so one is created in folderId and its new id becomes the upload
        // target.
        createDriveFile(fileName, mimeType, folderId) {
            val uploadTask = uploadFile(fileName, mimeType, it) {
                sourceFile()
            }

            uploadTask?.addOnSuccessListener {
                if (!silent) {
                    if (context is MainActivity) {
                        Toast.makeText(context, R.string.backed_up, Toast.LENGTH_SHORT).show()
                    }
                }
                onSuccess()
            }
        }
    }

    /**
     * The dialog is shown only for non-silent saves, which is why only those dismiss it at the
     * end.
     */
    fun saveOrUpdateAppDataFile(silent: Boolean) {
        if (!silent) {
            dialog?.show()
        }

        dbManager.open()

        val calenderDate = Calendar.getInstance()
        val currentTime = calenderDate.time
        val dateFormat = android.text.format.DateFormat.getDateFormat(context)
        val timeFormat = android.text.format.DateFormat.getTimeFormat(context)
        val currentDateStr = dateFormat.format(currentTime)
        val currentTimeStr = timeFormat.format(currentTime)

        // Stored before uploading, as the date and time strings joined by one space; announceError
        // puts the old value back if listing, creating or uploading fails.
        dbManager.updateStringParameter("PARAMETER_DRIVE_BACKUP_TIME", "$currentDateStr $currentTimeStr")

        dbManager.close()

        listAppDataFilesCallback { filesInDrive ->
            saveFileToDrive(silent, "appDataFolder", "EU_VOPO_RARE.DB", "application/octet-stream", filesInDrive,

                {
                    val localAppDbPath: String = context.getDatabasePath("EU_VOPO_RARE.DB").absolutePath
                    File(localAppDbPath)
                },

                {
                    // The cache moves to the new time only on success, so a later failure rolls
                    // back to this backup's time.
                    backupTime = "$currentDateStr $currentTimeStr"
                    if (!silent) {
                        dialog?.dismiss()

                        if (context is MainActivity) {
                            context.mSynchroFragment?.reloadDriveBackupTime()
                        }
                    }
                })
        }
    }

    /**
     * Uses the last signed-in account without prompting and does nothing when none is stored; it
     * rebuilds the Drive client on every call.
     */
    fun saveSilently() {
        val account: GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(this.context)
        if (null != account) {
            initDriveService(account)
            saveOrUpdateAppDataFile(silent = true)
        }
    }
}
