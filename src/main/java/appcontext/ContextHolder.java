package appcontext;

public class ContextHolder {
}
