package melvanex;

public class MelvaNexUtils {
}
