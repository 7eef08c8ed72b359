/*
 * Manual single-run check: loads a named scenario from a fixed file, runs with an hour count of 8,
 * then serializes and sends the report path.
 */
package galnetia.bpsim.lsim;

//Test new
public class test1 {
    public static void main(String[] args) {
        LSimRunner r = new LSimRunner("C:\\Temp\\111.xml", 0, 8, 0, 0);
        r.m_transmitter = new MockTransmitter();
        r.InitialExecutive("EAID_66A50719_3D93_4058_8193_FC7EB4F3B3A9");
        r.Run();
        
        String reportFilePath = r.SerializeResult();
		r.m_transmitter.send("LFILE" + reportFilePath);
    }
}
