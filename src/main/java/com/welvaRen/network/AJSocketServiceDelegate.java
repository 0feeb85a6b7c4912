package com.welvaRen.network;

import java.util.Vector;

/**
 Note! :This is a Interface which used to pack and manage the recive message from server.
 */
public interface AJSocketServiceDelegate {
    /**
     * Returns the number of received bytes not yet packed into messages; complete ones are handed
     * back through socket.RecvProtocol.
     */
    int PackRecvData(int receLength, AJBufferStream recvBuffData , AJSocketDelegate socket);
    void HandMessage(Vector<AJBufferStream> buff);
    /**
     * Codes used by AJSocketService: 2 connect failure or no network, 3 connect timeout with no
     * usable config, 4 send failure, 5 read failure.
     */
    void HandleSocketError(int error);
}
