package dbconfig;

public class OpenParamsFactory {
}
