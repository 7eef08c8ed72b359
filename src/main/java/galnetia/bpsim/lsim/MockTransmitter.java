package galnetia.bpsim.lsim;

import galnetia.bpsim.common.Transmitter;

//Mocks: prints each message on its own line
public class MockTransmitter implements Transmitter {
    @Override
    public void send(String msg) {
        System.out.println(msg);
    }

    @Override
    public void finished() {
    }
}
