/*
 * Defines error codes whose high 16 bits give the type and low 16 bits the detail, and turns a
 * code into a user-facing message. Login errors use type 0, so they are bare small numbers.
 * Network, timeout, HTTP, server, version and packing errors each have a type built by shifting a
 * byte left 16 bits.
 */
package com.welvaRen.network;

public class AJErrorNo
{
    // 用户取消操作
    public static final int USER_CANCEL = 0x00800000;
    // 提示错误,密码和帐号有错
    public static final int AUTHERROR  = 0x00000000;
    public static final int PWDERROR = 0x00000001;
    public static final int REFUSEVER = 0x00000008;
    public static final int REDIRECT = 7; // 切换
    public static final int SAFEPROBLEM = 9; //安全问题登录

    // 注册模块相关错误码
    public static final int REG_EXIST = 0x0B; // 已注册
    public static final int REG_ILLEGAL_ACCOUNT = 0x0C; // 账号非法
    public static final int REG_ILLEGAL_NICK = 0x0F; // 昵称非法
    public static final int UIN_ONLY_ACCOUNT = 0x10; // only account
    public static final int UIN_LOCK = 0x0E; // 账号被锁定
    public static final int SVR_NOTAVAIL = 0x0D; // 服务器不可用

    public static final int ACCOUNTERR = 0x06;
    public static final int TGTEXPIRE = 0x02;
    public static final int UNKNOWERROR = 0x0A;
    public static final int MICROOFF = 0x04;

    // 网络错误
    public static final int NETWORKERROR = (0x99<<16) | 0x00000000;
    // 连接超时
    public static final int TIMEOUT = (0x98<<16) | 0x00000000;
    public static final int HTTPNETWORKERROR = (0x9B<<16) |0X00000000; //http 网络相关错误
    public static final int SERVERERROR =(0x9A<<16) | 0x00000000;// 服务器返回错误
    public static final int VERSIONERROR =(0x9C<<16) | 0x00000000;// 服务器提示版本不兼容
    public static final int PACK_UNPACK_ERROR = (0x97<<16) |0X00000000; //封包解包相关错误

    // 网络状态的错误类型
    
    public static final int AJSocketErrorNoError = 0;//没有错误
    /**
     * These socket codes form the low half of a NETWORKERROR code, which
     * AJAppService.HandleSocketError builds by OR-ing them in.
     */
    public static final int AJSocketErrorInvalidParams = 1;//输入参数错误
    public static final int AJSocketErrorSystemError = 2; //系统错误
    public static final int AJSocketErrorConnectTimeout = 3;//连接超时
    public static final int AJSocketErrorWriteError = 4; //写错误
    public static final int AJSocketErrorReadError = 5;   //读错误
    public static final int AJSocketErrorClosed = 6;      //socket已经关闭错误
    

    public static String sGetErrorDescription(int iErrorCode)
    {
        String errorDescription = null;

        // For 0x00990003, the type is 0x00990000 (NETWORKERROR) and the detail is 3
        // (AJSocketErrorConnectTimeout), which picks the unstable-network message.
        int iErrorType = iErrorCode & 0xFFFF0000;
        //高16位是错误的类型
        short iErrorSubType = (short) (iErrorCode & 0xFFFF);
        //低16位是具体的错误码的类型
        switch (iErrorType)
        {
            //帐号登录错误
            case AUTHERROR:
                switch (iErrorSubType)
                {
                    case PWDERROR:
                    case ACCOUNTERR:
                    case REG_ILLEGAL_ACCOUNT:
                        errorDescription = "您的帐号或密码有误，请重新输入";
                        break;

                    case TGTEXPIRE:
                    case SVR_NOTAVAIL:
                    case SAFEPROBLEM:
                    case UNKNOWERROR:
                    	errorDescription = "登录失败，请重试";
                    	break;
                    case UIN_LOCK:
                    	errorDescription = "您的帐号被锁定，请稍候再试";
                    	break;
                    // Login details with no case here, such as REDIRECT 7 or REG_EXIST 0x0B, read
                    // as an unknown error.
                    default:
                        errorDescription = "未知错误";
                }
                break;
            //下载错误
            case HTTPNETWORKERROR:
                errorDescription = "下载网络数据失败";
                break;

            case NETWORKERROR:
                // Only system errors and connect timeouts give the unstable-network message; every
                // other socket detail, including 0, gives the read-error one.
                switch (iErrorSubType)
                {
                    case AJSocketErrorSystemError:
                    case AJSocketErrorConnectTimeout:
                        errorDescription = "您的网络状况不稳定，请重试";
                        break;

                    default:
                        errorDescription = "数据读取有误，请重试";
                }
                break;

            // The detail is ignored for timeouts.
            case TIMEOUT:
                errorDescription = "您的网络状况不稳定，请重试";
                break;

            // 版本过低错误
            case VERSIONERROR:
                errorDescription = "当前使用版本过低，请使用最新的版本";
                break;
            // 打包解包错误
            case SERVERERROR:
            case PACK_UNPACK_ERROR:
                errorDescription = "数据读取有误，请重试";
                break;

            // Types with no case, such as USER_CANCEL 0x00800000, give the unknown-error text;
            // every path sets a message, so the result is never null.
            default:
                errorDescription = "未知错误";
                break;
        }


        return errorDescription;
    }

}
