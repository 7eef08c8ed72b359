// Stand-in for Enterprise Architect, the modelling tool that starts this program (no registry serves it):
// it listens on 127.0.0.1, starts the Launcher as EA does, prints each message that comes back and sends
// each line typed on standard input (p pause, r resume, s step, q stop) as a command.
package ea;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class EAHost {
    // args[0] = class_args, such as LSIM,stubs/model.bpmn,0,8,0,0
    public static void main(String[] args) throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                    "galnetia.bpsim.server.Launcher", "galnetia.bpsim.lsim.EAController", args[0], "127.0.0.1",
                    String.valueOf(server.getLocalPort())).inheritIO().start();
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                Thread commands = new Thread(() -> {
                    try {
                        BufferedReader keys = new BufferedReader(new InputStreamReader(System.in));
                        for (String line = keys.readLine(); line != null; line = keys.readLine()) {
                            out.writeInt(line.length());
                            out.writeChars(line);
                            out.flush();
                        }
                    } catch (IOException e) {
                    }
                });
                commands.setDaemon(true);
                commands.start();
                try {
                    while (true) {
                        int count = (in.readInt() - 4) / 2;
                        StringBuilder msg = new StringBuilder();
                        for (int n = 0; n < count; n++) {
                            msg.append(in.readChar());
                        }
                        System.out.println(msg);
                    }
                } catch (IOException e) {
                    // the Launcher closed the connection
                }
            }
        }
    }
}
