/*
 * Serializable record of one lesson item (question, answer, command) with a failed flag that
 * starts out true.
 */
package com.zendavik.linuxcommandbibliotheca.models;

import java.io.Serializable;

public class LessonData implements Serializable {

    public boolean failed = true;
    public String answer;
    public String question;
    public String command;

}
