/*
 * Loads a class by name through the system class loader, creates it with its no-argument
 * constructor and looks up its methods by name. run invokes the chosen entry method with the
 * Transmitter and the comma-split argument array, while onReceive forwards each incoming message
 * to the instance's onReceive. The first argument picks the entry method: LSIM selects Run, BPSIM
 * selects Run2, and anything else leaves none, so run does nothing.
 */
package galnetia.bpsim.server;

import java.lang.reflect.Method;

import galnetia.bpsim.common.Transmitter;

class WorkerThread extends Thread
{
	public Launcher m_server = null;
	Class m_Class = null;
	Object m_Object = null;
	Method m_RunMethod = null;
	Method m_RecieveMethod = null;
	String m_strClassName;
	String[] m_vArgs=null;
	boolean m_bRunning = false;
	Transmitter m_transmitter;
	
	public void onReceive(String msg){
		try{
			// Exceptions, including ones thrown by the target method, are printed and swallowed,
			// so the reader loop keeps going.
			m_RecieveMethod.invoke(m_Object, msg);
		}
		catch(Exception e){
			System.out.println("Exception WorkerThread::run "+e.getMessage());
			e.printStackTrace();	
		}
	}

	/**
	 * Returns the first declared method with that name, ignoring parameter types and inherited
	 * methods; returns null when none matches.
	 */
	private Method FindMethod(Class c, String name)
	{
		Method found=null;
		try{
			Method[] allMethods = c.getDeclaredMethods();
			for (Method m : allMethods) {
				if (m.getName().equals(name)){
					found = m;
					break;
				}
			}
		}
		catch(Exception x)
		{
			System.out.println("Exception WorkerThread::LoadClass "+x.getMessage());
			x.printStackTrace();	
		}
		return found;
	}

    public WorkerThread(Launcher _server, Transmitter t, String name, String args)
    {
    	m_server = _server;
        m_strClassName= name;
        // For args "BPSIM,a" the array is {"BPSIM","a"}; the whole array, including the mode word,
        // is later passed to the entry method.
        m_vArgs = args.split(",");
        m_transmitter=t;
		try{
			ClassLoader loader = ClassLoader.getSystemClassLoader();
			m_Class = loader.loadClass(name);
			m_Object = m_Class.newInstance();
			if (m_vArgs[0].equalsIgnoreCase("LSIM")) {
				m_RunMethod = FindMethod(m_Class, "Run");
			}
			else
			if (m_vArgs[0].equalsIgnoreCase("BPSIM")) {
				m_RunMethod = FindMethod(m_Class, "Run2");
			}
			m_RecieveMethod = FindMethod(m_Class, "onReceive");
		}
		catch(ClassNotFoundException x)
		{
			System.out.println("ClassNotFoundException WorkerThread::LoadClass "+x.getMessage());
			x.printStackTrace();	
		}
		catch(Exception x)
		{
			System.out.println("Exception WorkerThread::LoadClass "+x.getMessage());
			x.printStackTrace();	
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
    	SetRunning(true);
    	try{
    		if (m_RunMethod != null){
    			// The array travels as one argument, so the entry method's second parameter must
    			// accept a String[].
    			m_RunMethod.invoke(m_Object, m_transmitter, m_vArgs);
    		}
    	}
		catch(Exception e){
			System.out.println("Exception WorkerThread::run "+e.getMessage());
			e.printStackTrace();	
		}
    	// The flag is cleared whether invoke returns or fails; Launcher's join returns once this
    	// method ends.
    	SetRunning(false);
    }
}
