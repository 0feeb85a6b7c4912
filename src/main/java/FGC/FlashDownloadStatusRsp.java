/*
 * Decodes a reply holding a single integer, state, from optional tag 0; nothing is written out.
 */
package FGC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FlashDownloadStatusRsp extends JceStruct {
    public int state = 0;

    public void writeTo(JceOutputStream jceOutputStream) {
    }

    public void display(StringBuilder stringBuilder, int i) {
    }

    public String className() {
        return "FGC.FlashDownloadStatusRsp";
    }

    public void readFrom(JceInputStream inputStream) {
        // The field's current value is the default handed to the read, which is 0 on a fresh
        // object.
        this.state = inputStream.read(this.state, 0, false);
    }
}
