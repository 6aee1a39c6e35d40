/*
 * Runs one TCP connection on its own daemon thread: run() opens UTF-8 line streams, starts a
 * Sender, and passes each received line with this object's serial to NetManager.receive until the
 * stream ends or an I/O error occurs, then reports offLine and closes the socket. addMessage
 * queues outgoing lines in messages, which the Sender drains; both sides lock on that list.
 */
package org.daltanix.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

/**
 * 网络传输监听器，本地监听器通过它绑定为对应的客户端。
 * 对应客户端的收发消息都在本类中进行。
 */
public class NetCommuticator extends Thread {
	private int serial;
	private Socket socket;
	private PrintWriter writer;
	private BufferedReader reader;
	private ArrayList<String> messages;
	
	public NetCommuticator(Socket skt) {
		setDaemon(true);
		serial = this.hashCode();
		messages = new ArrayList<>();
		socket = skt;
	}
	
	public int getSerial() {
		return serial;
	}
	
	public void addMessage(String one) {
		// Lines added before run() has created the writer are dropped rather than queued.
		if(writer == null) return;
		synchronized(messages) {
			messages.add(one);
		}
	}

	@Override
	public void run() {
		try {
			socket.setTcpNoDelay(true);
			writer = new PrintWriter
					(new OutputStreamWriter(socket.getOutputStream(),"UTF-8"),true);
			reader = new BufferedReader(
					new InputStreamReader(socket.getInputStream(),"UTF-8"));
			new Sender().start();
			String line;
			while((line = reader.readLine()) != null) {
				NetManager.getNetManager().receive(line, serial);
			}
			if(reader!=null) reader.close();
			if(writer!=null) writer.close();
			NetManager.getNetManager().offLine(this);
		} catch (SocketException e) {
			NetManager.getNetManager().offLine(this);
		} catch (IOException e) {
			NetManager.getNetManager().offLine(this);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
	
	class Sender extends Thread {
		@Override
		public void run() {
			while(!socket.isClosed()) {
				try {
					while(!socket.isClosed()) {
						synchronized(messages) {
							if(!messages.isEmpty()) {
								String one = messages.get(0);
								messages.remove(0);
								writer.println(one);
							}
						}
						// One message is sent per 400 ms pass, so three queued lines take about
						// 1.2 s to go out.
						sleep(400);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}
}
