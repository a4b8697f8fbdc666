/*
 * Builds the FAQ list in memory, with no request, and hands it to the callback from onStart.
 * Question rows alternate with divider rows, and a sixth question is appended only when
 * App.vipEnabled is true.
 */
package cn.mivovia.elephantclip.ui.customer.task;

import cn.mivovia.elephantclip.application.App;
import cn.mivovia.elephantclip.ui.customer.bean.CommonProblem;
import cn.mivovia.elephantclip.ui.customer.callback.ICommonFaqCallback;

import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import java.util.ArrayList;
import java.util.List;

public class CommonProblemTask extends BaseTask {

    public static final String TAG = "CommonProblemTask";

    public ICommonFaqCallback callback;

    public CommonProblemTask(ICommonFaqCallback callback) {
        this.callback = callback;
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    @Override
    public void onStart() {
        // Without a callback nothing is built, and no result is reported.
        if (callback == null) {
            return;
        }
        List<CommonProblem> list = new ArrayList<>();
        // Five questions with four dividers between them give 9 rows; with VIP enabled, one more
        // divider and question give 11.
        addProblem(list,"1、星河影像有哪些功能？", "星河影像包括视频修复、图片修复、提取视频功能。");
        addLine(list);
        addProblem(list, "2、如何去掉视频中的物体？", "首先点击视频修复，进入视频处理页面，你可以选择涂抹修复、框选修复来删除你想要去除的物体。");
        addLine(list);
        addProblem(list, "3、如何去掉图片中的物体？", "首先点击图片修复，进入图片处理页面，你可以选择涂抹修复、框选修复、点选修复来删除你想要去除的物体。");
        addLine(list);
        addProblem(list, "4、如何继续编辑上一次的视频或图片？", "星河影像会帮你自动保存处理过的文件，你可以通过点击“作品”找到历史文件，并重新进行编辑。");
        addLine(list);
        addProblem(list, "5、视频处理中后台等待的作用？", "由于视频修复过程中需要一定的等待时间，因此点击“后台等待”可以在后台等待视频的处理，同时你可以继续处理其他视频。");
        // The divider is added inside the branch, so the list never ends with a divider.
        if (App.vipEnabled) {
            addLine(list);
            addProblem(list, "6、如何购买会员？", "会员购买操作步骤，请逐步点击：打开星河影像-我的-立即开通。");
        }
        // This task always reports success; it never calls getFailed.
        callback.getSuccess(list);
    }

    private void addProblem(List<CommonProblem> list, String problem, String answer) {
        CommonProblem commonProblem = new CommonProblem();
        // Marks a question row; open keeps its default of false.
        commonProblem.type = 1;
        commonProblem.problem = problem;
        commonProblem.answer = answer;
        list.add(commonProblem);
    }

    private void addLine(List<CommonProblem> list) {
        CommonProblem commonProblem = new CommonProblem();
        // A divider row leaves problem and answer null.
        commonProblem.type = 2;
        list.add(commonProblem);
    }
}
