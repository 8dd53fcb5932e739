package melvanex;

public class ParaInstallTask {
}
