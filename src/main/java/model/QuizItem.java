/*
 * A mutable holder for one quiz question. The question, answer and audio are set through setters,
 * and the choices list is filled through the list that getChoices returns.
 */
package model;

import java.util.ArrayList;

/**
 * One multiple-choice question: its text, the right answer, the choices shown and the phrase's
 * audio.
 */
public class QuizItem {
    private String question;
    private String answer;
    /**
     * Starts empty and has no setter, so callers add choices to the returned live list.
     */
    private ArrayList<String> choices = new ArrayList<>();
    /**
     * Null until setAudioData is called.
     */
    private byte[] audioData;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public ArrayList<String> getChoices() {
        return choices;
    }

    public byte[] getAudioData() {
        return audioData;
    }

    public void setAudioData(byte[] audioData) {
        this.audioData = audioData;
    }
}
