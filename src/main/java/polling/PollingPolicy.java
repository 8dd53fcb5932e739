package polling;

public class PollingPolicy {
}
