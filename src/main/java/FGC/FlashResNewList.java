/*
 * Decodes one list entry, a file URL and a version, from optional tags 0 and 1. FlashResListRsp
 * places an instance in its list before reading, so that the list's elements decode as this type.
 */
package FGC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FlashResNewList extends JceStruct {
    public long iVersion = 0;
    public String sFileUrl = "";

    public void writeTo(JceOutputStream jceOutputStream) {
    }

    public void display(StringBuilder stringBuilder, int i) {
    }

    public String className() {
        return "FGC.FlashResNewList";
    }

    public void readFrom(JceInputStream inputStream) {
        this.sFileUrl = inputStream.read(this.sFileUrl, 0, false);
        this.iVersion = inputStream.read(this.iVersion, 1, false);
    }
}
