package com.dropbox.core.f;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.f.g.aa;
import com.dropbox.core.f.g.l;
import com.dropbox.core.f.g.w;
import com.dropbox.core.j;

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
 * config's requestor, for a token that the sign-in stand-in issued and that was not revoked.
 */
public class a_2 {
    /** Entries per page of a folder listing. */
    private static final int PAGE_SIZE = 100;

    private final com.dropbox.core.a.b_2 account;
    private final String accessToken;

    public a_2(DbxRequestConfig config, String accessToken) {
        this.account = config.getRequestor();
        this.accessToken = accessToken;
    }

    /** The auth routes. */
    public a_3 a() {
        return new a_3();
    }

    /** The file routes. */
    public b_3 b() {
        return new b_3();
    }

    public class a_3 {
        /** Revokes the token. */
        public void a() throws j {
            account.revokeToken(accessToken);
        }
    }

    public class b_3 {
        /** Lists the folder. */
        public w c(String path) throws j {
            return list(path, 0);
        }

        /** Continues a listing. */
        public w d(String cursor) throws j {
            int split = cursor.lastIndexOf(':');
            return list(cursor.substring(0, split), Integer.parseInt(cursor.substring(split + 1)));
        }

        /** Moves a file. */
        public aa a(String fromPath, String toPath) throws j {
            File from = existing(fromPath);
            File to = file(toPath);
            if (!from.renameTo(to)) {
                throw new j("move failed: " + fromPath + " -> " + toPath);
            }
            return new aa(to.getName(), toPath);
        }

        /** Deletes a file. */
        public aa a(String path) throws j {
            File file = existing(path);
            if (!file.delete()) {
                throw new j("delete failed: " + path);
            }
            return new aa(file.getName(), path);
        }

        /** Starts an upload. */
        public c_3 e(String path) throws j {
            account.checkToken(accessToken);
            return new c_3(file(path), path);
        }

        /** Starts a download. */
        public c_3 b(String path) throws j {
            return new c_3(existing(path), path);
        }

        private w list(String path, int offset) throws j {
            account.checkToken(accessToken);
            File folder = file(path);
            String[] names = folder.list();
            if (names == null) {
                throw new j("not a folder: " + path);
            }
            Arrays.sort(names);
            List<aa> entries = new ArrayList<>();
            int end = Math.min(names.length, offset + PAGE_SIZE);
            for (int i = offset; i < end; i++) {
                entries.add(new aa(names[i], path + "/" + names[i]));
            }
            return new w(entries, path + ":" + end, end < names.length);
        }

        private File existing(String path) throws j {
            account.checkToken(accessToken);
            File file = file(path);
            if (!file.exists()) {
                throw new j("not found: " + path);
            }
            return file;
        }

        private File file(String path) {
            return new File(account.getRoot(), path);
        }
    }

    /** An upload to, or a download of, one file. */
    public static class c_3 {
        private final File file;
        private final String path;

        c_3(File file, String path) {
            this.file = file;
            this.path = path;
        }

        /** Uploads the stream's content. */
        public l a(InputStream in) throws j, IOException {
            try (OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            return new l(file.getName(), path);
        }

        /** Downloads the file into the stream. */
        public l a(OutputStream out) throws j, IOException {
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            return new l(file.getName(), path);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }
}
