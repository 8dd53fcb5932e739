package melvanex;

public class ParaStateChecker {
}
