/*
 * Decodes a resource-list reply: two strings from tags 0 and 1, then a list of FlashResNewList
 * entries from tag 2.
 */
package FGC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.Vector;

public final class FlashResListRsp extends JceStruct {
    public String sMainUrl = "";
    public String sNewList = "";
    /**
     * Null until readFrom runs; after that it holds whatever the stream's list read returns, cast
     * to Vector.
     */
    public Vector vFlashResNewList = null;

    public void writeTo(JceOutputStream jceOutputStream) {
    }

    public void display(StringBuilder stringBuilder, int i) {
    }

    public String className() {
        return "FGC.FlashResListRsp";
    }

    public void readFrom(JceInputStream inputStream) {
        this.sMainUrl = inputStream.read(this.sMainUrl, 0, false);
        this.sNewList = inputStream.read(this.sNewList, 1, false);
        // A sample element tells the reader which struct type the list holds
        this.vFlashResNewList = new Vector();
        this.vFlashResNewList.addElement(new FlashResNewList());
        this.vFlashResNewList = (Vector) inputStream.read(this.vFlashResNewList, 2, false);
    }
}
