/*
 * Serializable state for one quiz round: the current answer options and the index of the correct
 * one, the command ids already used, counters for answers given and answered correctly, and the
 * previous question's options and correct index.
 */
package com.zendavik.linuxcommandbibliotheca.models;

import java.io.Serializable;
import java.util.ArrayList;

public class DataHolder implements Serializable {

    public int currentCorrectAnswerId;
    public ArrayList<String> currentAnswers;
    public ArrayList<String> usedCommandIds;
    public LessonData lesson;
    public int answerCounter;
    public int maxAnswerCount = 20;
    public int correctAnswerCounter;
    public ArrayList<String> lastAnswers;
    public int lastCorrectAnswerId;
    public int questionType = -1;

}
