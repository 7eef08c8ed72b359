package galnetia.bpsim.lsim;

//Mocks
public class MockListener  {
}
