/*
 * Decodes a reply holding one integer, resultCode, from tag 0; writeTo writes nothing.
 */
package FGC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ClientStatRsp extends JceStruct {
    public int resultCode = 0;

    public void writeTo(JceOutputStream jceOutputStream) {
    }

    public void display(StringBuilder stringBuilder, int i) {
    }

    public String className() {
        return "FGC.ClientStatRsp";
    }

    /**
     * The field's current value is handed to the read as its default, and false marks tag 0 as
     * optional.
     */
    public void readFrom(JceInputStream inputStream) {
        this.resultCode = inputStream.read(this.resultCode, 0, false);
    }
}
