/*
 * Reports one file's download outcome as a URL, a numeric errorCode and a description, written at
 * tags 0, 1 and 2; readFrom leaves the object unchanged.
 */
package FGC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FlashDownloadState extends JceStruct {
    public long errorCode = 0;
    public String sFileUrl = "";
    public String desc = "";

    public FlashDownloadState() {
        this.sFileUrl = "";
        this.errorCode = 0;
        this.desc = "";
    }

    public void writeTo(JceOutputStream os) {
        if (this.sFileUrl != null) {
            os.write(this.sFileUrl, 0);
        }
        // errorCode is a primitive and is always written; the two strings are dropped from the
        // stream only when null.
        os.write(this.errorCode, 1);
        if (this.desc != null) {
            os.write(this.desc, 2);
        }
    }

    public void display(StringBuilder sb, int level) {
    }

    public String className() {
        return "FGC.FlashDownloadState";
    }

    public void readFrom(JceInputStream is) {
    }
}
