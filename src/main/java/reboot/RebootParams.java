package reboot;

public class RebootParams {
}
