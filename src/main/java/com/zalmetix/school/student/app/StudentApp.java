/*
 * Marks the application as the student variant by answering true to isStudentApp.
 */
package com.zalmetix.school.student.app;

import com.zalmetix.library.common.app.LibraryApplication;

public class StudentApp extends LibraryApplication
{
    @Override
    public boolean isStudentApp()
    {
        return true;
    }
}
