package unnamed;

import java.util.List;

/**
 * The questions' content for a list of ids, in the order of the ids. With questions, r is the pay
 * state (1 shows the explanations) and m the message shown in their place; without, r is the
 * error code and m its message.
 */
public class ExamResponse extends BindResult {
    public List<Question> l;
}
