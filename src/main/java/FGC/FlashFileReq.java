/*
 * Requests a file by URL, together with a version number and a plugin version string, written at
 * tags 0, 1 and 2.
 */
package FGC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FlashFileReq extends JceStruct {
    public String sFileUrl = "";
    public long iVersion = 0;
    public String sPluginVer = "";

    public FlashFileReq() {
        this.sFileUrl = "";
        this.iVersion = 0;
        this.sPluginVer = "";
    }

    public void writeTo(JceOutputStream os) {
        if (this.sFileUrl != null) {
            os.write(this.sFileUrl, 0);
        }
        // iVersion is written even when it is 0; only the string fields can be dropped, and only
        // when they are null.
        os.write(this.iVersion, 1);
        if (this.sPluginVer != null) {
            os.write(this.sPluginVer, 2);
        }
    }

    public void display(StringBuilder sb, int level) {
    }

    public String className() {
        return "FGC.FlashFileReq";
    }

    public void readFrom(JceInputStream is) {
    }
}
