/*
 * An immutable value fixed by the constructor; FromToProgramAdapter shows getValue, seen from
 * Kotlin as value, while code and id travel along.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ProgramTransfer.Models;

/** A program to transfer from or to: its name, code and id. */
public class FromToProgram_Dto {
    private final String value;
    private final String code;
    private final int id;

    public FromToProgram_Dto(String value, String code, int id) {
        this.value = value;
        this.code = code;
        this.id = id;
    }

    public String getValue() { return value; }
    public String getCode() { return code; }
    public int getId() { return id; }
}
