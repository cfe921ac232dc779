/*
 * Derives a download id by formatting path and name into a string, adding "@dir" for directories,
 * hashing it with MD5 and returning the String hashCode of that digest. transOldId ignores the old
 * id and recomputes, so an id depends only on path, name and the directory flag.
 */
package app.download3;

import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

public class IdHashGenerator implements FileDownloadHelper.IdGenerator {
    @Override
    public int generateId(String path, String name, boolean isDir) {
        if (isDir) {
            return FileDownloadUtils.md5(FileDownloadUtils.formatString("%sp%s@dir", path, name)).hashCode();
        }

        return FileDownloadUtils.md5(FileDownloadUtils.formatString("%sp%s", path, name)).hashCode();
    }

    @Override
    public int transOldId(int id, String path, String name, boolean isDir) {
        return this.generateId(path, name, isDir);
    }
}
