/*
 * Sends a count of dropped status records together with a list of status entries, at tags 0 and 1,
 * handing the whole list to the stream's list writer.
 */
package FGC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.Vector;

public final class FlashDownloadStatusReq extends JceStruct {
    public int dropedStatusCnt = 0;
    /**
     * This raw Vector places no limit on element types, so every element must be a type the JCE
     * writer can encode.
     */
    public Vector vStateList = new Vector();

    public FlashDownloadStatusReq() {
        this.dropedStatusCnt = 0;
    }

    public void writeTo(JceOutputStream os) {
        os.write(this.dropedStatusCnt, 0);
        if (this.vStateList != null) {
            os.write(this.vStateList, 1);
        }
    }

    public void display(StringBuilder sb, int level) {
    }

    public String className() {
        return "FGC.FlashDownloadStatusReq";
    }

    public void readFrom(JceInputStream is) {
    }
}
