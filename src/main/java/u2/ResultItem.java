package u2;

/**
 * One graded answer of the typed-answer game: the prompt, the expected Italian, what was typed
 * and whether it counted as right.
 */
public class ResultItem {
    private boolean flag;
    private boolean correct;
    private String answer;
    private String userAnswer;
    private String question;

    public ResultItem(boolean flag, boolean correct, String answer, String userAnswer) {
        this.flag = flag;
        this.correct = correct;
        this.answer = answer;
        this.userAnswer = userAnswer;
    }

    public boolean isCorrect() {
        return correct;
    }

    public String getAnswer() {
        return answer;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
