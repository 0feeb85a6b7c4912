/*
 * Requests a resource list for sMainUrl, passing sNewList along; the two strings are written at
 * tags 0 and 1, and a null string is left out of the stream.
 */
package FGC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FlashResListReq extends JceStruct {
    public String sMainUrl = "";
    public String sNewList = "";

    public FlashResListReq() {
        this.sMainUrl = "";
        this.sNewList = "";
    }

    public void writeTo(JceOutputStream os) {
        if (this.sMainUrl != null) {
            os.write(this.sMainUrl, 0);
        }
        if (this.sNewList != null) {
            os.write(this.sNewList, 1);
        }
    }

    public void display(StringBuilder sb, int level) {
    }

    public String className() {
        return "FGC.FlashResListReq";
    }

    public void readFrom(JceInputStream is) {
    }
}
