/*
 * Callback receiving the entry whose row was tapped, after its open state flipped.
 */
package app.ui.customer.model;

import cn.mivovia.elephantclip.ui.customer.bean.CommonProblem;

public interface ProblemClickListener {
    void onClick(CommonProblem commonProblem);
}
