/*
 * Server data that also carries a local File, set through setFile and kept outside the JSON.
 */
package cs.rcherz.data.common;

import cs.rcherz.data.main.ServerData;

import java.io.File;

public class FileData extends ServerData {

    private File _file;

    public void setFile(File file) {
        _file = file;
    }

    public File file() {
        return _file;
    }

}
