/*
 * Decodes a twelve-field file reply from tags 0 to 11, including the raw file bytes in vFileData
 * and the fields isEncrypt, sPos and sEncryptDownUrl; writeTo writes nothing.
 */
package FGC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FlashFileRsp extends JceStruct {
    public long iCurrTime = 0;
    public long iMaxAge = 0;
    public long iVersion = 0;
    public boolean isEncrypt = false;
    public int sPos = 0;
    public String sDownUrl = "";
    public String sEncryptDownUrl = "";
    public String sFileUrl = "";
    public String sGameIcon = "";
    public String sGameName = "";
    public String sKey = "";
    public byte[] vFileData = new byte[0];

    public void writeTo(JceOutputStream jceOutputStream) {
    }

    public void display(StringBuilder stringBuilder, int i) {
    }

    public String className() {
        return "FGC.FlashFileRsp";
    }

    /**
     * Reads go in ascending tag order. Each call passes the field's current value, which selects
     * the overload for that field's type, and false marks every tag as optional.
     */
    public void readFrom(JceInputStream inputStream) {
        this.sFileUrl = inputStream.read(this.sFileUrl, 0, false);
        this.iCurrTime = inputStream.read(this.iCurrTime, 1, false);
        this.iMaxAge = inputStream.read(this.iMaxAge, 2, false);
        this.sKey = inputStream.read(this.sKey, 3, false);
        this.sDownUrl = inputStream.read(this.sDownUrl, 4, false);
        // vFileData is reset to an empty array first, so when the object is reused the value
        // passed to the read never holds a previous message's bytes.
        this.vFileData = new byte[0];
        this.vFileData = inputStream.read(this.vFileData, 5, false);
        this.iVersion = inputStream.read(this.iVersion, 6, false);
        this.isEncrypt = inputStream.read(this.isEncrypt, 7, false);
        this.sPos = inputStream.read(this.sPos, 8, false);
        this.sEncryptDownUrl = inputStream.read(this.sEncryptDownUrl, 9, false);
        this.sGameName = inputStream.read(this.sGameName, 10, false);
        this.sGameIcon = inputStream.read(this.sGameIcon, 11, false);
    }
}
