/*
 * Decodes a proxy reply into a return code, a content-type byte, an openNew byte and the response
 * body, from optional tags 0 to 3; writeTo writes nothing.
 */
package FGC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FlashProxyRsp extends JceStruct {
    public int rtnCode = 0;
    public byte rspContType = 0;
    public byte openNew = 0;
    public byte[] respData = new byte[0];

    public void writeTo(JceOutputStream jceOutputStream) {
    }

    public void display(StringBuilder stringBuilder, int i) {
    }

    public String className() {
        return "FGC.FlashProxyRsp";
    }

    public void readFrom(JceInputStream inputStream) {
        this.rtnCode = inputStream.read(this.rtnCode, 0, false);
        this.rspContType = inputStream.read(this.rspContType, 1, false);
        this.openNew = inputStream.read(this.openNew, 2, false);
        // respData is emptied before the read, so the body passed in never carries a previous
        // reply.
        this.respData = new byte[0];
        this.respData = inputStream.read(this.respData, 3, false);
    }
}
