/*
 * Manual experiment check: runs Run2 for a named scenario on a fixed file, then serializes the
 * separately loaded model and sends its path.
 */
package galnetia.bpsim.lsim;

//Test new
public class test2 {
    public static void main(String[] args) {
        LSimRunner r = new LSimRunner("C:\\Temp\\111.xml", 5, 0, 0, 0);
        r.m_transmitter = new MockTransmitter();

        r.InitialExecutive("");
        r.Run2("EAID_66A50719_3D93_4058_8193_FC7EB4F3B3A9");
        
        String reportFilePath = r.SerializeResult();
		r.m_transmitter.send("LFILE" + reportFilePath);
    }
}
