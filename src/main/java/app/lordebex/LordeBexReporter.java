package app.lordebex;

public class LordeBexReporter {
}
