package app.download3;

import app.downloadutil.DownloadHelper;
import app.downloadutil.DownloadUtils;

public class IdHashGenerator implements DownloadHelper.IdGenerator {
    @Override
    public int generateId(String path, String name, boolean isDir) {
        // Directories get an "@dir" suffix, so a file and a directory with the same path and name
        // hash different strings.
        if (isDir) {
            return DownloadUtils.digest(DownloadUtils.format("%sp%s@dir", path, name)).hashCode();
        }

        return DownloadUtils.digest(DownloadUtils.format("%sp%s", path, name)).hashCode();
    }

    @Override
    public int convertId(int id, String path, String name, boolean isDir) {
        // The old id is ignored; the id always comes from path, name and isDir alone.
        return this.generateId(path, name, isDir);
    }
}
