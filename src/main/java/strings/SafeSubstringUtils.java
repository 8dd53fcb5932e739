package strings;

public class SafeSubstringUtils {
}
