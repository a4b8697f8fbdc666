/*
 * One FAQ row; CommonProblemTask sets type 1 for a question and type 2 for a divider.
 */
package cn.mivovia.elephantclip.ui.customer.bean;

import java.io.Serializable;

public class CommonProblem implements Serializable {

    public int type;

    public String problem;

    public String answer;

    public boolean open;

}
