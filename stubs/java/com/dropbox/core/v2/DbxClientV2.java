package com.dropbox.core.v2;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Dropbox SDK's client. The routes do the file work in the account folder of the
 * config's requestor, for a token that the sign-in stand-in issued and that was not revoked. The
 * SDK's request, upload and download types are nested here.
 */
public class DbxClientV2 {
    /** Entries per page of a folder listing. */
    private static final int PAGE_SIZE = 100;

    private final OkHttp3Requestor account;
    private final String accessToken;

    public DbxClientV2(DbxRequestConfig config, String accessToken) {
        this.account = config.getHttpRequestor();
        this.accessToken = accessToken;
    }

    public DbxUserAuthRequests auth() {
        return new DbxUserAuthRequests();
    }

    public DbxUserFilesRequests files() {
        return new DbxUserFilesRequests();
    }

    public class DbxUserAuthRequests {
        public void tokenRevoke() throws DbxException {
            account.revokeToken(accessToken);
        }
    }

    public class DbxUserFilesRequests {
        public ListFolderResult listFolder(String path) throws DbxException {
            return list(path, 0);
        }

        /**
         * Here the cursor is the listed path and the next offset, as list builds it, e.g.
         * "/photos:100"; the SDK's cursor is opaque.
         */
        public ListFolderResult listFolderContinue(String cursor) throws DbxException {
            int split = cursor.lastIndexOf(':');
            return list(cursor.substring(0, split), Integer.parseInt(cursor.substring(split + 1)));
        }

        public Metadata move(String fromPath, String toPath) throws DbxException {
            File from = existing(fromPath);
            File to = file(toPath);
            if (!from.renameTo(to)) {
                throw new DbxException("move failed: " + fromPath + " -> " + toPath);
            }
            return new Metadata(to.getName(), toPath);
        }

        public Metadata delete(String path) throws DbxException {
            File file = existing(path);
            // File.delete fails on a folder that is not empty, so only files and empty folders can
            // be deleted here, unlike Dropbox, which deletes a folder with its contents.
            if (!file.delete()) {
                throw new DbxException("delete failed: " + path);
            }
            return new Metadata(file.getName(), path);
        }

        public UploadUploader upload(String path) throws DbxException {
            account.checkToken(accessToken);
            return new UploadUploader(file(path), path);
        }

        public DbxDownloader download(String path) throws DbxException {
            return new DbxDownloader(existing(path), path);
        }

        private ListFolderResult list(String path, int offset) throws DbxException {
            account.checkToken(accessToken);
            File folder = file(path);
            String[] names = folder.list();
            if (names == null) {
                throw new DbxException("not a folder: " + path);
            }
            Arrays.sort(names);
            List<Metadata> entries = new ArrayList<>();
            int end = Math.min(names.length, offset + PAGE_SIZE);
            for (int i = offset; i < end; i++) {
                // Entries are plain Metadata, so a check for FileMetadata or FolderMetadata never
                // holds here, unlike the SDK, which returns those subclasses.
                entries.add(new Metadata(names[i], path + "/" + names[i]));
            }
            return new ListFolderResult(entries, path + ":" + end, end < names.length);
        }

        private File existing(String path) throws DbxException {
            account.checkToken(accessToken);
            File file = file(path);
            if (!file.exists()) {
                throw new DbxException("not found: " + path);
            }
            return file;
        }

        private File file(String path) {
            return new File(account.getRoot(), path);
        }
    }

    /** One file of the account, with the metadata a finished transfer gives. */
    private static class Transfer {
        final File file;
        final String path;

        Transfer(File file, String path) {
            this.file = file;
            this.path = path;
        }

        FileMetadata metadata() {
            return new FileMetadata(file.getName(), path);
        }
    }

    public static class UploadUploader extends Transfer {
        UploadUploader(File file, String path) {
            super(file, path);
        }

        /** Uploads the stream's content. */
        public FileMetadata uploadAndFinish(InputStream in) throws IOException {
            try (OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            }
            return metadata();
        }
    }

    public static class DbxDownloader extends Transfer {
        DbxDownloader(File file, String path) {
            super(file, path);
        }

        /** Downloads the file into the stream. */
        public FileMetadata download(OutputStream out) throws IOException {
            try (InputStream in = new FileInputStream(file)) {
                in.transferTo(out);
            }
            return metadata();
        }
    }
}
