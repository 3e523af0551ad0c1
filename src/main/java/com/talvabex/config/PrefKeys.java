/*
 * String constants used as storage keys; each value is the snake_case form of its field name, e.g.
 * resumeLocalPathPdf is "resume_local_path_pdf". The fields are not final.
 */
package com.talvabex.config;

public class PrefKeys {
    public static String jobScreenOpenedCount = "job_screen_opened_count";
    public static String buttonAnimationShownCount = "button_animation_shown_count";

    public static String resumeLocalPathPdf = "resume_local_path_pdf";
    public static String resumeLocalPathDocx = "resume_local_path_docx";
    public static String resumeLocalPathPng = "resume_local_path_png";
    public static String paragraphData = "paragraph_data";
    public static String instructionData = "instruction_data";
}
