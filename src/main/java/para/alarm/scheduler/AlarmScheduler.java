package para.alarm.scheduler;

public class AlarmScheduler {
}
