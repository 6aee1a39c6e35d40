/*
 * Listens on port 19675 in a daemon thread, passing each accepted socket to NetManager.addClient
 * and pausing 1000 ms after each, so at most about one connection per second is taken. Any
 * exception logs a stop message and ends listening.
 */
package org.daltanix.network;

import java.net.ServerSocket;
import java.net.Socket;

import org.daltanix.log.Logger;

/**
 * 进行服务器启动。
 */
public class StartServer extends Thread {
	ServerSocket serverSocket;

	public StartServer() {
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			serverSocket = new ServerSocket(19675);
			Logger.disp("主机服务已经启动!本机IP:"+serverSocket.getInetAddress());
			Logger.disp("等待客户端连接\n主机端口为"+serverSocket.getLocalPort());
			while (true) {
				Socket clientSocket = serverSocket.accept();
				NetManager.getNetManager().addClient(clientSocket);
				sleep(1000);
			}
		} catch (Exception e) {
			Logger.disp("网络异常，主机服务已经停止。");
			e.printStackTrace();
		}
	}

}
