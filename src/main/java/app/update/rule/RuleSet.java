package app.update.rule;

/**
 * The rules of one version package in a check request (parameter, resource or plugin rules);
 * each kind serialises under its own JSON key.
 */
public interface RuleSet {
}
