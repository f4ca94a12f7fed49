package eu.talnetia.racesresults.drive;

import androidx.core.util.Pair;

import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * DriveFileStore is a helper class that runs Google Drive file operations on a single
 * background thread. The content of a file specified by fileId can be downloaded with
 * {@link #readFileAsByteArray}; upon success the file name and a byte array with the data
 * are returned. An existing file can be overwritten with new data by calling {@link #saveFile}.
 */
public class DriveFileStore {

    private final Drive drive;

    /**
     * One thread for every call, so Drive requests run one at a time in the order they were
     * submitted. The thread is never shut down.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public DriveFileStore(Drive drive) {
        this.drive = drive;
    }

    private String createFileInFolder(final String fileParent, final String fileMimeType,
                                      final String strFileName) throws IOException {
        File metadata = new File()
                .setParents(Collections.singletonList(fileParent))
                .setMimeType(fileMimeType)
                .setName(strFileName);

        // Only the id and parents fields are requested in the response, and only the id is read.
        File googleFile = drive.files().create(metadata).setFields("id, parents").execute();
        // Raising here fails the returned Task rather than completing it with a null id.
        if (googleFile == null) {
            throw new IOException("Null result when requesting file creation.");
        }
        return googleFile.getId();
    }

    /**
     * Query a list of previously saved files in this app's data folder.
     */
    private FileList listAppDataFiles() throws IOException {
        // Lists only the app-private appDataFolder space, not the user's visible Drive files.
        return drive.files().list().setSpaces("appDataFolder").execute();
    }

    private Pair<String, byte[]> readFileContent(String fileId) {
        try {
            // Two requests: this one fetches the metadata to get the name, and the next one
            // downloads the content.
            String strFilename = drive.files().get(fileId).execute().getName();

            // try-with-resources closes the download stream even when reading it fails.
            try (InputStream stream = drive.files().get(fileId).executeMediaAsInputStream()) {
                return Pair.create(strFilename, IOUtils.readInputStreamFully(stream));
            }
        } catch (Throwable e) {
            // Lets IOException leave a method that declares no checked exceptions. The Task then
            // fails with the original exception, not a wrapper.
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Overwrite a (binary) file with the contents of a local file.
     *
     * @param fileName New name of the file.
     * @param localFile Local file whose bytes become the new content.
     * @param mimeType The MIME type of the file.
     * @param fileId File to be overwritten.
     * @return Always null.
     */
    private Void uploadFile(String fileName, java.io.File localFile, String mimeType, String fileId) throws IOException {
        File metadata = new File().setName(fileName);
        // The whole local file is read into memory before the upload starts.
        FileInputStream localInputStream = new FileInputStream(localFile);
        ByteArrayContent mediaContent = new ByteArrayContent(mimeType, IOUtils.toByteArray(localInputStream));

        // Closes the local file before the network request, so it is not held open during the
        // upload.
        IOUtils.closeQuietly(localInputStream);

        drive.files().update(fileId, metadata, mediaContent).execute();
        // The Callable's type is Void, so null is the only possible value.
        return null;
    }

    public Task<String> createFile(final String fileName, final String fileMimeType, final String fileParent) {
        return Tasks.call(this.executor, () -> {
            return createFileInFolder(fileParent, fileMimeType, fileName);
        });
    }

    public Task<FileList> queryAppDataFiles() {
        // The method reference works because Callable may throw IOException.
        return Tasks.call(this.executor, this::listAppDataFiles);
    }

    public Task<Pair<String, byte[]>> readFileAsByteArray(String fileId) {
        return Tasks.call(this.executor, () -> {
            return readFileContent(fileId);
        });
    }

    public Task<Void> saveFile(String fileId, String fileName, String fileMimeType, java.io.File localFile) {
        return Tasks.call(this.executor, () -> {
            return uploadFile(fileName, localFile, fileMimeType, fileId);
        });
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the Throwable is rethrown unchanged. The return
        // type lets callers write "throw rethrowUnchecked(e)"; the method never returns.
        throw (T) thrown;
    }
}
