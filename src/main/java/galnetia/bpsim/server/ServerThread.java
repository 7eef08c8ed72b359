/*
 * Owns the socket to the peer and serves both as its reader thread and as the Transmitter the
 * loaded class writes through. open connects with a five-second timeout, sets the running flag and
 * starts the thread. The thread's loop reads framed messages and passes each to Launcher.onReceive
 * until a read fails or the flag is cleared. A frame is an int followed by two-byte chars.
 */
package galnetia.bpsim.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import galnetia.bpsim.common.Transmitter;

class ServerThread extends Thread  implements Transmitter
{
	public Launcher m_server = null;
	public Socket   m_socket = null;
	public DataInputStream m_streamIn = null;
	public DataOutputStream m_streamOut = null;
	boolean m_bRunning = false;
	public InetSocketAddress m_peerAddr = null;
	
	public ServerThread(Launcher _server)
	{
        m_server = _server;
	}
	
	public String read()
	{
		String msg="";

		try{ 
			// The leading int is taken as the number of chars that follow, each read as two bytes.
			int len = m_streamIn.readInt();
			StringBuilder str =  new StringBuilder();
			for (int n=0; n < len; n++){
				str.append(m_streamIn.readChar());
			}
			msg = str.toString();
		}
		catch (Exception e)
		{
			System.out.println(" ServerThread::read: "+e.getMessage());
			// Any error, including end of stream, becomes the text "failed", which run treats as
			// the end of the loop.
			msg = "failed";	
		}
		return msg;
		
	}
	
	public synchronized void finished() 
    { 
        SetRunning(false); 
    }
	
	/**
	 * Synchronized so that frames sent from different threads do not interleave.
	 */
	public synchronized void send(String msg)
	{
		try
		{	
			// The length counts four header bytes plus two bytes per char; for "ab" that gives
			// 4+2*2 = 8.
			int len = 4+msg.length()*2;
		    m_streamOut.writeInt(len);
			m_streamOut.writeChars(msg);
			m_streamOut.flush();
		}
		catch(IOException ex)
		{
			System.out.println("Exception [SocketClient : send(...)]");
			// A failed write clears the running flag, so the read loop ends at its next check.
			SetRunning(false); 
		}
	}
	
	public synchronized boolean IsRunning() 
	{ 
		return m_bRunning; 
	}
	public synchronized void SetRunning(boolean b) 
	{ 
		m_bRunning = b; 
	}	
	
	public void run()
	{       
		try{
		   while(IsRunning()){
			   String msg = read();
		       if (msg.equals("failed"))
		    	   break;
		       m_server.onReceive(msg);
           }
	    }
		catch(Exception e)
		{
			System.out.println(" run: "+e.getMessage());
			SetRunning(false); 
		}
		stop();
	}

    public void open(String host, int port)
    {
    	// Closing first drops any earlier connection and clears the running flag before the new
    	// socket is made.
    	close();
    	try
    	{
    		m_socket = new Socket();
            m_peerAddr = new InetSocketAddress(host, port);
            m_socket.connect(m_peerAddr, 5000);
        	m_streamOut = new DataOutputStream(m_socket.getOutputStream());
        	m_streamIn = new DataInputStream(m_socket.getInputStream());
        	SetRunning(true);
        	start();
    	}
        catch (Exception e)
        {
        	System.out.println("connect error: " + e.getMessage());
        	stop();
        }       
    }
    
    public void close()
    {
    	// Clearing the flag first lets a running read loop exit at its next check.
    	SetRunning(false); 

    	try
		{
    		m_peerAddr=null;
			if (m_socket != null)
			{
				m_socket.close();
				m_socket = null;
			}
			if (m_streamIn != null)
			{
				m_streamIn.close();
			    m_streamIn = null;
			}
			if (m_streamOut != null)
			{
				m_streamOut.close();
				m_streamOut = null;
			}
		}
		catch(Exception ioe)
		{
			
		}       
    }
}
