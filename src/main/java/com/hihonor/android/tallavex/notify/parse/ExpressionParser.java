/*
 * Evaluates a boolean expression written over integer keys, such as "1&(2|3)", against a
 * key-to-boolean map supplied at construction. parse stores the string in expression, and
 * toPostfix calls tokenize to turn each digit run into a boolean token through the map and each
 * symbol into an operator or parenthesis token. toPostfix then reorders the tokens into postfix
 * with a stack, with & binding tighter than |, and evaluate folds that postfix list over a second
 * stack. Every failure is logged and yields false, so a false result means either that the
 * expression is false or that it could not be evaluated.
 */
package com.hihonor.android.tallavex.notify.parse;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.notify.utils.NotifyLogger;

import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

public class ExpressionParser {
    /**
     * Only ASCII 0 to 9 start or continue a key; any other character must be an operator, a
     * parenthesis or blank.
     */
    private static final String DIGITS = "0123456789";

    /**
     * Each parsed key is looked up here; a key absent from the map makes the whole parse fail.
     */
    private Map<Integer, Boolean> values;

    /**
     * Set by parse before tokenizing, then read by tokenize and quoted in error logs.
     */
    private String expression = "";

    enum TokenType {
        TYPE_BOOL, TYPE_AND, TYPE_OR, TYPE_LEFT, TYPE_RIGHT,
    }

    /**
     * For TYPE_BOOL tokens the text is the result of String.valueOf, so "true" or "false"; for the
     * other types it is the symbol itself.
     */
    private static class Token {
        static final int PRIORITY_NONE = 0;

        static final int PRIORITY_OR = 1;

        static final int PRIORITY_AND = 2;

        TokenType type;

        String text;

        Token(TokenType type, String text) {
            this.type = type;
            this.text = text;
        }

        /**
         * Parentheses and operands get 0, below both operators, so the priority loop in toPostfix
         * always stops at a left parenthesis on the stack.
         */
        int priority() {
            int value;
            switch (type) {
                case TYPE_AND:
                    value = PRIORITY_AND;
                    break;
                case TYPE_OR:
                    value = PRIORITY_OR;
                    break;
                case TYPE_LEFT:
                case TYPE_RIGHT:
                case TYPE_BOOL:
                default:
                    value = PRIORITY_NONE;
                    break;
            }
            return value;
        }

        /**
         * Boolean.parseBoolean gives true only for "true", ignoring case, and false for any other
         * text.
         */
        boolean toBoolean() {
            boolean value;
            try {
                value = Boolean.parseBoolean(text);
            } catch (NumberFormatException e) {
                NotifyLogger.logFault("parseBoolean error data " + text);
                value = false;
            }
            return value;
        }
    }

    public ExpressionParser(@NonNull Map<Integer, Boolean> values) {
        this.values = values;
    }

    /**
     * Works on postfix order, so parentheses are already gone. For "1&2|3" with 1=true, 2=false,
     * 3=true the input is T F & T |: the & pops F then T and pushes false, the | pops T then false
     * and pushes true. Only the top of the stack is returned, and operands left beneath it are not
     * checked.
     */
    private boolean evaluate(ArrayList<Token> tokens) {
        Stack<Token> stack = new Stack<>();

        for (Token token : tokens) {
            switch (token.type) {
                case TYPE_BOOL:
                    stack.push(token);
                    break;
                case TYPE_AND:
                case TYPE_OR:
                    // An operator needs two operands on the stack; for "&1", for example, the
                    // stack is empty here and the result is false.
                    if (stack.isEmpty()) {
                        NotifyLogger.logFault("error expression " + expression);
                        return false;
                    }
                    // The right operand is popped first, because it was pushed last.
                    Token op2 = stack.pop();
                    if (stack.isEmpty()) {
                        NotifyLogger.logFault("error expression " + expression);
                        return false;
                    }

                    Token op1 = stack.pop();
                    boolean result = applyOperator(token.type, op1.toBoolean(), op2.toBoolean());

                    // The result goes back on the stack as a bool token so a later operator can
                    // consume it.
                    stack.push(new Token(TokenType.TYPE_BOOL, String.valueOf(result)));
                    break;
                case TYPE_LEFT:
                case TYPE_RIGHT:
                default:
                    // do nothing
                    break;
            }
        }

        // An expression with no operands, such as "" or "()", leaves the stack empty here.
        if (stack.isEmpty()) {
            NotifyLogger.logFault("error expression " + expression);
            return false;
        }

        return stack.pop().toBoolean();
    }

    private boolean tokenize(@NonNull ArrayList<Token> tokens) {
        char[] chars = expression.toCharArray();

        for (int k = 0; k < chars.length; k++) {
            char ch = chars[k];

            // A digit run is consumed greedily as one key. For "12&3" the inner loop collects "12"
            // and stops with k on '&'.
            if (DIGITS.indexOf(ch) >= 0) {
                StringBuilder sb = new StringBuilder();
                for (; k < chars.length; k++) {
                    char c = chars[k];
                    if (DIGITS.indexOf(c) >= 0) {
                        sb.append(c);
                    } else {
                        break;
                    }
                }
                // k is stepped back so that the outer loop's k++ lands on the first non-digit and
                // does not skip it.
                k--;

                boolean v;
                try {
                    // A run too long for an int, such as "99999999999", throws
                    // NumberFormatException and fails here.
                    int i = Integer.parseInt(sb.toString());
                    if (values.containsKey(i)) {
                        v = values.get(i);
                    } else {
                        NotifyLogger.logFault("invalid digit: " + sb.toString()
                                + ", do not have this key!!");
                        return false;
                    }
                } catch (NumberFormatException | ClassCastException e) {
                    NotifyLogger.logFault("invalid digit: " + sb.toString() + ", exception!");
                    return false;
                }

                // The token carries the looked-up value, not the key, so evaluate never consults
                // the map.
                tokens.add(new Token(TokenType.TYPE_BOOL, String.valueOf(v)));
            } else {
                switch (ch) {
                    case '&':
                        tokens.add(new Token(TokenType.TYPE_AND, String.valueOf(ch)));
                        break;
                    case '|':
                        tokens.add(new Token(TokenType.TYPE_OR, String.valueOf(ch)));
                        break;
                    case ')':
                        tokens.add(new Token(TokenType.TYPE_RIGHT, String.valueOf(ch)));
                        break;
                    case '(':
                        tokens.add(new Token(TokenType.TYPE_LEFT, String.valueOf(ch)));
                        break;
                    // Tabs and spaces only separate tokens; any other character, including
                    // letters, aborts tokenizing.
                    case '\t':
                    case ' ':
                        break;
                    default:
                        NotifyLogger.logFault("invalid character: " + ch);
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * Both operands are already evaluated. The default branch is not reached from evaluate, which
     * calls this only for AND and OR.
     */
    private boolean applyOperator(TokenType op, boolean op1, boolean op2) {
        boolean ret;
        switch (op) {
            case TYPE_AND:
                ret = op1 && op2;
                break;
            case TYPE_OR:
                ret = op1 || op2;
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    /**
     * Shunting-yard conversion. For "1|2&3": 1 goes out, | is pushed, 2 goes out, & outranks | and
     * is pushed, 3 goes out, and the final drain gives 1 2 3 & |.
     */
    private boolean toPostfix(@NonNull ArrayList<Token> output) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (!tokenize(tokens)) {
            NotifyLogger.logFault("generateTokens failed !!");
            return false;
        }

        Stack<Token> stack = new Stack<>();

        for (Token token : tokens) {
            switch (token.type) {
                // if token is operand, append it to output
                case TYPE_BOOL:
                    output.add(token);
                    break;
                // if token is left parenthesis, push it to stack
                case TYPE_LEFT:
                    stack.push(token);
                    break;
                // if token is operator, compare its priority with
                // operators in stack
                // if the top operator in stack has higher or equal priority, pop it to
                // output
                case TYPE_AND:
                case TYPE_OR:
                    if (!stack.isEmpty()) {
                        // get the top operator in stack to compare
                        Token top = stack.peek();
                        // higher priority operator has larger priority value
                        while (token.priority() <= top.priority()) {
                            // there is one that priority is not lower than the
                            // current operator, pop it and append it to output
                            output.add(stack.pop());
                            if (stack.isEmpty()) {
                                break;
                            }
                            // get the next top operator in stack to compare
                            top = stack.peek();
                        }
                    }
                    // while the while loop is finished, just push current
                    // operator to stack
                    stack.push(token);
                    break;
                // if token is right parenthesis, pop operators from stack
                // until the left parenthesis, then remove the left parenthesis
                case TYPE_RIGHT:
                    // A closing parenthesis with nothing stacked, as in "1)", has no partner.
                    if (stack.isEmpty()) {
                        // parentheses mismatch
                        NotifyLogger.logFault("generateTokens failed, parentheses mismatched !!");
                        return false;
                    }
                    // get the top operator in stack
                    Token top = stack.peek();
                    // Operators above the matching left parenthesis go to the output in stack
                    // order.
                    while (top.type != TokenType.TYPE_LEFT) {
                        // when pop out one operator, append it to output
                        output.add(stack.pop());
                        if (stack.isEmpty()) {
                            break;
                        }
                        top = stack.peek();
                    }
                    // when there is no left parenthesis at left, the input
                    // expression invalid
                    if (stack.isEmpty()) {
                        // parentheses mismatch
                        NotifyLogger.logFault("generateTokens failed, parentheses mismatched !!");
                        return false;
                    }
                    // remove the left parenthesis
                    stack.pop();
                    break;
                default:
                    // do nothing
                    break;
            }
        }

        // Only left parentheses are ever pushed, so a parenthesis found here was left unclosed, as
        // in "(1".
        while (!stack.isEmpty()) {
            Token token = stack.pop();
            if (token.type == TokenType.TYPE_LEFT || token.type == TokenType.TYPE_RIGHT) {
                // parentheses mismatch
                NotifyLogger.logFault("generateTokens failed, parentheses mismatched !!");
                return false;
            }

            output.add(token);
        }

        return true;
    }

    /**
     * Each call overwrites expression, so error logs from the private steps always refer to the
     * latest input.
     */
    public boolean parse(@NonNull String exp) {
        this.expression = exp;
        ArrayList<Token> postfix = new ArrayList<>();
        if (!toPostfix(postfix)) {
            NotifyLogger.logFault("error expression: " + this.expression);
            return false;
        }
        return evaluate(postfix);
    }
}
