/*
 * Entry point that connects to a host and port over a socket, then runs a class loaded by name in
 * a worker thread. ServerThread hands incoming messages to onReceive, which passes them to the
 * worker, and send writes outgoing text through the same connection. Once the worker finishes, the
 * connection is stopped and the JVM exits.
 */
package galnetia.bpsim.server;

public class Launcher implements Runnable
{
	public ServerThread m_eaThread=null;
	public WorkerThread m_worker=null;
	public String m_eaHost;
	public int m_eaPort=-1;
	public String m_runClass;
	public String m_runArgs;

	public Launcher(String className, String args, String host, String port)
	{
		m_eaPort = -1;
		m_eaHost = host;
		try{
			// An unparsable port leaves -1, which makes run do nothing at all.
			m_eaPort = Integer.parseInt(port);
		}
		catch(Exception e){
			m_eaPort = -1;
		}
		m_eaThread = new ServerThread(this);
		m_runClass = className;
		m_runArgs = args;
	}

	public void run()
	{
		if (m_eaPort != -1)
		{
			try{
				// The worker is built before the connection opens, so that when open starts the
				// reader thread, onReceive already finds m_worker set.
				m_worker = new WorkerThread(this, m_eaThread, m_runClass, m_runArgs);
				m_eaThread.open(m_eaHost, m_eaPort);
				m_worker.start();
				m_worker.join();
			}
			catch(Exception e){

			}
			m_eaThread.SetRunning(false);
			m_eaThread.stop();
			System.exit(0);
		}
	}

	public void send(String msg)
	{
		m_eaThread.send(msg);
	}
	public void onReceive(String msg)
	{
		m_worker.onReceive(msg);
	}

	public static void main(String[] args)
	{
		if (args.length >= 4)
		{
		    // ${class_name} ${class_args} ${host} ${port}
			Launcher l = new Launcher(args[0], args[1], args[2], args[3]);
			l.run();
		}
	}
}
